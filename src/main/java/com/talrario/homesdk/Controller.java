package com.talrario.homesdk;

/**
 * A game controller known to the platform.
 */
public class Controller {
}
