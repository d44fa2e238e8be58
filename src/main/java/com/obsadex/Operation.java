package com.obsadex;

/**
 * Present for the Mobvista adapter's fetch, which checks that this class can be loaded.
 */
public class Operation {
}
