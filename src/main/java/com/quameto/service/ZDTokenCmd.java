package com.quameto.service;

/**
 * service command
 */
public interface ZDTokenCmd {
}
