/*
 * Builds a map from ServiceProgram settings to string values. It sets the default optional counter
 * type off and the external one on, and turns off every key counter management setting and user
 * authentication management. Enhanced external charge unit management is set per function: fax,
 * scan and copy are on unless the fluent with* methods change them before build, and printer is
 * always off.
 */
package cyrevel.configuration;

import java.util.HashMap;
import java.util.Map;

import ricoh.rxop.rxsp.ServiceProgram;

public class SDKJConfigurationBuilder {
    /**
     * Copy control uses this four-character value, whereas every other function is switched with
     * the single-character ON.
     */
    private static final String EECU_COPIER_ALL_ON = "1111";
    private static final String OFF = "0";
    private static final String ON = "1";

    private String externalChargeUnitFax = ON;
    private String externalChargeUnitScan = ON;
    private String externalChargeUnitCopy = EECU_COPIER_ALL_ON;
    private String externalChargeUnitDocumentServer = ON;

    public SDKJConfigurationBuilder withFaxControl(boolean enabled){
        externalChargeUnitFax = enabled ? ON : OFF;
        return this;
    }

    public SDKJConfigurationBuilder withScanControl(boolean enabled){
        externalChargeUnitScan = enabled ? ON : OFF;
        return this;
    }

    /**
     * Copy and document server are always switched together; no method sets the document server on
     * its own.
     */
    public SDKJConfigurationBuilder withCopyControl(boolean enabled){
        if(enabled){
            externalChargeUnitCopy = EECU_COPIER_ALL_ON;
            externalChargeUnitDocumentServer = ON;
        } else {
            externalChargeUnitCopy = OFF;
            externalChargeUnitDocumentServer = OFF;
        }
        return this;
    }

    /**
     * Each call builds a fresh map from the current flags, so the builder can be changed and built
     * again.
     */
    public Map<ServiceProgram, String> build(){
        Map<ServiceProgram, String> config = new HashMap<>();
        enableExternalChargeUnit(config);
        configureExternalChargeUnit(config);
        disableKeyCounterManagement(config);
        config.put(ServiceProgram.USER_AUTHENTICATION_MANAGEMENT, OFF);
        return config;
    }

    private static void enableExternalChargeUnit(Map<ServiceProgram, String> config){
        config.put(ServiceProgram.OPTIONAL_COUNTER_TYPE__DEFAULT_OPTIONAL_COUNTER_TYPE, OFF);
        config.put(ServiceProgram.OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE, ON);
    }

    private void configureExternalChargeUnit(Map<ServiceProgram, String> config){
        config.put(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__COPY, externalChargeUnitCopy);
        config.put(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__DOCUMENT_SERVER, externalChargeUnitDocumentServer);
        config.put(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__PRINTER, OFF);
        config.put(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__FAX, externalChargeUnitFax);
        config.put(ServiceProgram.ENHANCED_EXTERNAL_CHARGE_UNIT_MANAGEMENT__SCANNER, externalChargeUnitScan);
    }

    private static void disableKeyCounterManagement(Map<ServiceProgram, String> config){
        config.put(ServiceProgram.KEY_COUNTER_MANAGEMENT__COPY, OFF);
        config.put(ServiceProgram.KEY_COUNTER_MANAGEMENT__DOCUMENT_SERVER, OFF);
        config.put(ServiceProgram.KEY_COUNTER_MANAGEMENT__FAX, OFF);
        config.put(ServiceProgram.KEY_COUNTER_MANAGEMENT__PRINTER, OFF);
        config.put(ServiceProgram.KEY_COUNTER_MANAGEMENT__SCANNER, OFF);
    }

}
