/*
 * Plain holder for a zero day count and an empty start-time string.
 */
package com.example.autostartservice;

public class StartTime {
	public int day = 0;
	public String startt = "";
}
