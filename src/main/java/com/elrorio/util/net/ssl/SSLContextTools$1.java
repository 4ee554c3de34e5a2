/*
 * Empty marker class whose only use is as the parameter type of one NullTrustManager constructor.
 */
package com.elrorio.util.net.ssl;

class SSLContextTools$1 {
}
