// Stand-in for EasyFloat (com.lzf.easyfloat), which Maven Central does not serve: the answer to an overlay-permission request.
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
