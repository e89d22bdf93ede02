/*
 * Package-wide constants: a preferences name, a registration key and two notification ids.
 */
package com.ralrato;

public class Config {
	
	static final String SHARED_PREF = "ah_fire_base";

	static final String REGISTRATION_COMPLETE = "registrationComplete";
	static final int NOTIFICATION_ID = 100;
	static final int NOTIFICATION_ID_BIG_IMAGE = 101;

}
