package com.evtavel.util.log;

import com.evtavel.util.EvtavelProperties;

import java.io.Serializable;

/**
 *  DefaultLogFactory creates LogStream objects based on the property settings
 *  for type "default" in EvtavelProperties.
 */
public class DefaultLogFactory extends AbstractPropsLogFactory implements Serializable {
    /**
     * Selects the "log.default.*" keys in EvtavelProperties.
     */
    private static final String EJBLOG_CONFIGNAME = "default";

    public DefaultLogFactory() {
        super(EvtavelProperties.i(), EJBLOG_CONFIGNAME);
    }
}
