package com.mm.Api;

/**
 * Live video of a device channel.
 */
public class DirectRTCamera extends DirectBaseCamera {
}
