package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.util.Assert;

class ServerManagementService$NoSuchDomainException extends Exception {

    private final String name;

    public ServerManagementService$NoSuchDomainException(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
