/* Stand-in for the platform's connectivity layer (not available): receives the events the broadcaster delivers. */
package com.garvatix.connectivity.router;

import com.garvatix.plugins.events.EventBase;

public interface ConnectivityEventListener {
	void eventPerformed(EventBase event);
}
