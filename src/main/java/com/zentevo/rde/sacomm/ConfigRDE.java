package com.zentevo.rde.sacomm;

//=================================================================
// CLASS ConfigRDE
//=================================================================
/**
 *  Contains the version information for RDE.
 */
final class ConfigRDE
{
    /**
     * Version information for RDE.
     */
    static final String VERSION             =   "RDE FactoryCast V4.5.0.0";

    /**
     * Default device name.
     */
    static final String DEFAULT_NAME        =   "Empty";

    /**
     * Default device model.
     */
    static final String DEFAULT_MODEL       =   "FactoryCast";

    /**
     * Default rate.
     */
    static final String DEFAULT_RATE        =   "200";


    // For use with SA Communications Bean...

    /**
     * Name of Rde sacomm Adaptor implementation class
     */
    static final String DEFAULT_ADAPTER =
        "com.zentevo.rde.sacomm.RdeSACommAdapter";
}
