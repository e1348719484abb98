// Stand-in for the Smaato SOMA SDK: the client-side mediation format a native response may carry.
package com.smaato.soma.mediation;

public class CSMAdFormat {
}
