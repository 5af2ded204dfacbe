/*
 * Static boot flag shared by the boot receiver and VsService within one process.
 */
package com.example.autostartservice;

/**
 * Set by BootUpReceiver at boot; VsService clears it once it has acted on the boot start.
 */
public class Constant {
	public static boolean receiveBootUp = false;
}
