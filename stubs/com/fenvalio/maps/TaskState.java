// Stand-in for com.fenvalio.maps.TaskState (map SDK, not served anywhere): where an HttpTask stands.
package com.fenvalio.maps;

public enum TaskState {
	NONE,
	RUNNING,
	SUCCESS,
	FAILED
}
