package com.elrorio.inet.mft.subsystems.management.service;

class ServerManagementService$BadPasswordException extends Exception {

    private ServerManagementService$BadPasswordException() {

    }
}
