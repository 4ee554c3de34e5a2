package com.elrorio.inet;

public class PasswordChangeError extends BaseExtensionBase {

}
