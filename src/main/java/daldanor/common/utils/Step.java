/*
 * Abstract accessor that reads one value from a bean and reports that value's type.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

public abstract class Step {
	
	protected Class<?> propertyType; 
	public abstract Object getBeanValue(Object bean) throws ApplicationException;
	
	public Class<?> getPropertyType(){
		return propertyType;
	}
}
