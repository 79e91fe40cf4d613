/*
 * Holds one shared Gson instance with default settings, created when the class loads.
 */
package daldanor.pdv.workflow;

import com.google.gson.Gson;

public class WorkFlowGson {
	
	private static Gson gson = new Gson();
	
	public static Gson getGson() {
		return gson;
	}

}
