/*
 * States of remote vehicle commands: IDLE, then connecting and polling stages for start, engine
 * off, time extend, lock and unlock. The first three also have a sync stage.
 */
package com.accenture.lincoln.model;

public enum VehicleStatus {
	IDLE,

	//    1. RemoteStartEngine,
	REMOTESTARTENGINECONNECTING,
	REMOTESTARTENGINECOMMANDPOLLING,
	SyncRemoteStartEngineStatus,
	
	//    2. RemoteEngineOff,
	REMOTEENGINEOFFCONNECTING,
	REMOTEENGINEOFFPOLLING,
	SyncRemoteEngineOffStatus,
	
	//    3. time extend
	TIMEEXTENDCONNECTING,
	TIMEEXTENDPOLLING,
	SyncTimeExtendStatus,
	
	//    4. Lock
	LOCKCONNECTING,
	LockCommandPolling,
	
	//    5. Unlock
	UNLOCKCONNECTING,
	UnlockcommandPolling
}
