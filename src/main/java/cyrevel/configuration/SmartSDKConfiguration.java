/*
 * Builds two fixed configuration tables: one that maps ServiceProgram settings to string values,
 * and one that turns on administrator authentication for each named category. Both methods are
 * static and create a new map on every call, so a caller can change what it gets back without
 * affecting later calls. The only state they share is the TRUE constant.
 */
package cyrevel.configuration;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import ricoh.rxop.rxsp.ServiceProgram;

public class SmartSDKConfiguration {
	
	/**
	 * Every value in getAdminAuthConfig is this text "true", not a Boolean.
	 */
	private static final String TRUE = "true";

	
	/**
	 * Values are kept as strings exactly as written, leading zeros included. A HashMap gives no
	 * fixed iteration order, and putting the same key twice would keep only the last value.
	 */
	public static Map<ServiceProgram, String> getServiceProgramConfig(){
		
		Map<ServiceProgram, String> mspConfig = new HashMap<ServiceProgram, String>();
		
		mspConfig.put(ServiceProgram.ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE, "00000001");
		mspConfig.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__FILE_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		mspConfig.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__MACHINE_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		mspConfig.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__NETWORK_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		mspConfig.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__USER_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		mspConfig.put(ServiceProgram.AUTO_DELETE_USER_IN_ADDRESS_BOOK, "1");
		mspConfig.put(ServiceProgram.MACHINE_ACTION_WHEN_LIMIT_REACHED, "2");
		mspConfig.put(ServiceProgram.MF_KEYCARD_JOB_PERMIT_SETTING, "1");
		mspConfig.put(ServiceProgram.OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE, "0");
		mspConfig.put(ServiceProgram.PRINTER_JOB_AUTHENTICATION_LEVEL, "0");
		mspConfig.put(ServiceProgram.SCAN_SETTINGS__PRINT_DELETE_SCANNER_JOURNAL, "1");
		mspConfig.put(ServiceProgram.STOP_PRINT_SETTING, "1");
		mspConfig.put(ServiceProgram.TRACK_PERMISSION, "1");
		mspConfig.put(ServiceProgram.USER_AUTHENTICATION_MANAGEMENT, "4");

		
		return mspConfig;
	}
	
	/**
	 * A Hashtable rejects null keys and values, so every entry here needs a real string. Keys take
	 * the form "area.setting", for example "machine.tray".
	 */
	public static Hashtable<String, String> getAdminAuthConfig(){
		
		Hashtable<String, String> authenticationConfig = new Hashtable<String, String>();
		authenticationConfig.put("file.tools", TRUE);
		authenticationConfig.put("machine.file", TRUE);
		authenticationConfig.put("machine.general", TRUE);
		authenticationConfig.put("machine.interface", TRUE);
		authenticationConfig.put("machine.maintenance", TRUE);
		authenticationConfig.put("machine.timer", TRUE);
		authenticationConfig.put("machine.tools", TRUE);
		authenticationConfig.put("machine.tray", TRUE);
		authenticationConfig.put("network.file", TRUE);
		authenticationConfig.put("network.interface", TRUE);
		authenticationConfig.put("network.tools", TRUE);
		authenticationConfig.put("user.tools", TRUE);

		return authenticationConfig;
	}
	
	
}
