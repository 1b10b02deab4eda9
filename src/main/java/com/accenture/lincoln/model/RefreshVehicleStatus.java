/*
 * Three states of a vehicle status refresh.
 */
package com.accenture.lincoln.model;

public enum RefreshVehicleStatus {
	CONNECTING, POLLING, IDLE;
}
