// Stand-in for the Smaato SOMA SDK: response error codes.
package com.smaato.soma;

public enum ErrorCode {
    NO_ERROR
}
