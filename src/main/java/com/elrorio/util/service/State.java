package com.elrorio.util.service;

/**
 * The states of a {@link Service}.
 */
public enum State {
    STOPPED, STARTED, DISPOSED
}
