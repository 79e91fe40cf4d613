/*
 * Resolves a property name on a bean class once, then reads that property from any bean of that
 * class. The constructor first looks for a method with exactly that name and then for a get/is
 * accessor. If a method is found, it records its return type; if not, it falls back to a field.
 * getBeanValue then either invokes the method through ReflectASM or reads the property through
 * commons-beanutils, falling back to a direct field read. NaN and infinite results are replaced
 * afterwards.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;

import com.esotericsoftware.reflectasm.MethodAccess;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.jodah.typetools.TypeResolver;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

public final class StepImp extends Step {

	private Class<?> beanClass;
	private String propertyPath;
	private Class<?> propertyType;

	private String type;

	private Field field;

	private MethodAccess methodAccess;

	private String methodName; 
	private int methodIndex;
	
	public StepImp(Class<?> beanClass, String propertyPath){
		
		this.beanClass = beanClass;
		this.propertyPath = propertyPath;
		
		
		boolean isMethod = true;
		String name = propertyPath;
		methodAccess = MethodAccess.get(this.beanClass);
		
		//verificar se é um método
		
		try{
			
			// getIndex throws when no method has exactly this name, which sends control to the
			// accessor search below.
			methodIndex = methodAccess.getIndex(name);
			methodName = name;
			
		}catch (Exception e) {
			
			// An empty propertyPath throws here at charAt(0); "nome" becomes getNome and isNome,
			// compared ignoring case.
			name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			String getName = "get"+name;
			String isName = "is"+name;
			
			for ( String item : methodAccess.getMethodNames()) {
				
				if(item.equalsIgnoreCase(getName) || item.equalsIgnoreCase(isName)){
					methodIndex = methodAccess.getIndex(item);
					methodName = item;
					break;
				}
				
			}
			
			// If nothing matched, methodName stays null and methodIndex stays 0, so the field
			// branch is taken.
			isMethod =  !StringUtil.nullOrEmpty(methodName) || methodIndex !=0;
			
		}
		
		if(isMethod){
			
			type = "method";
			
			// obtendo metodo com reflections
			Method method = null;
			
			try {
				
				// Reflection lookup of a public, parameterless method; it is used only to find the
				// return type, since reading goes through methodAccess.
				method = this.beanClass.getMethod(methodName);
				
			} catch (NoSuchMethodException | SecurityException e) {
				throw new ApplicationException(e);
			}
			
			method.setAccessible(true);
			
			// A generic collection return type is resolved against beanClass to a raw class.
			if(Reflections.isGenericColection(method.getGenericReturnType())){
				propertyType = TypeResolver.resolveRawClass(method.getGenericReturnType(), beanClass);
			}else{
				propertyType = method.getReturnType();
			}
			
			
			
		}else{
			
			//buscando field
			try {
				// A lookup failure is only logged; the null check below turns it into an
				// ApplicationException.
				field = Reflections.getField(beanClass, propertyPath);
			} catch (Exception e) {
				DaldanorLogger.log("CORE_ANALYSE", e);
			}
			


			if (field == null) {				
				throw new ApplicationException("Não foi possível encontrar atributo " + propertyPath + " na classe " + beanClass.getSimpleName());
			}
			
			type = "field";
			propertyType = field.getType();
			
		}

	}

	public String getPropertyPath() {
		return propertyPath;
	}

	/**
	 * Returns the propertyType filled by this constructor, not the inherited field.
	 */
	public Class<?> getPropertyType() {
		return propertyType;
	}

	@Override
	public Object getBeanValue(Object bean) throws ApplicationException {


		Object result = null;

		try {

			// type is always "method" or "field", set once in the constructor.
			if(type.equals("method")){
				result = readMethod(bean);


			}else{			

				result = readProperty(bean);

			}

		} catch (Exception e) {
			throw new ApplicationException("Não foi possível ler o valor do atributo " + propertyPath , e);
		}

		//valor '0'
		if(MathUtil.isNanOrInfinity(result)){
			if (result.getClass() == Double.class || result.getClass() == double.class) {
				result = Double.NaN;
			} else if (result.getClass() == Float.class || result.getClass() == float.class) {
				result = Float.NaN;
			} else {
				result = 0;
			}
		}

		return result;

	}

	private Object readMethod(Object bean){

		try{

			// A NullPointerException, for example from a null bean, yields null instead of an
			// error.
			return methodAccess.invoke(bean, methodIndex);

		}catch (NullPointerException e) {
			return null;
		}

	}

	private Object readProperty(Object bean ) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		Object result = null;

		//tentar criar um propertyUtils do beanutils
		try {
			// beanutils goes through the bean's accessors; on any failure the field is read
			// directly, forcing access to non-public fields.
			result = PropertyUtils.getProperty(bean, propertyPath);
		} catch (Exception e1) {
			result = FieldUtils.readField(field, bean, true);
		}

		if (result != null) {
			
			// Only reached for the field branch, so field is set; boxed primitives are unboxed and
			// then reboxed on return, and a float or double NaN becomes null.
			if(!field.getType().isPrimitive()){
				
				if(field.getType() == String.class){
					
					return result;
					
				}
				
				return field.getType().cast(result);
				
			}else{
				
				if(field.getType().getName().equals(byte.class.getName())){
					return ((Byte) result).byteValue();
				}
				
				if(field.getType().getName().equals(short.class.getName())){
					return ((Short) result).shortValue();

				}
				
				if(field.getType().getName().equals(int.class.getName())){
					return ((Integer) result).intValue();
				}
				
				if(field.getType().getName().equals(long.class.getName())){
					return ((Long) result).longValue();
				}

				if(field.getType().getName().equals(float.class.getName())){
					Float value = ((Float) result).floatValue();
					return value.isNaN() ? null : value;
				}

				
				if(field.getType().getName().equals(double.class.getName())){
					Double value = ((Double) result).doubleValue();
					return value.isNaN() ? null : value;
				}
				
				if(field.getType().getName().equals(boolean.class.getName())){
					return ((Boolean) result).booleanValue();
				}
				
				if(field.getType().getName().equals(char.class.getName())){
					return ((Character) result).charValue();
				}

			}
		}
		
		return result;
		
	}
}
