// Stand-in for the YY login SDK's callback (com.unionyy.mobile.magnet, not on Maven Central).
package com.unionyy.mobile.magnet.core.login;

public interface AuthCallback {
}
