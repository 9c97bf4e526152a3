/*
 * Sorts connection points for display: any point with a connected terminal comes ahead of one
 * without, and only when both have or both lack a terminal does the comparison fall back to
 * ascending port number.
 */
package com.briviza.homeclient.ui.utils;

import com.briviza.homeclient.connectivity.ConnectionPoint;

import java.util.Comparator;

/**
 * Orders connection points with a connected terminal first, then by port number.
 */
public class ConnectionPointUIComparator implements Comparator<ConnectionPoint> {

    @Override
    public int compare(ConnectionPoint connectionPoint1, ConnectionPoint connectionPoint2) {
        int result = compareConnectedTerminals(connectionPoint1, connectionPoint2);
        if (result == 0) {
            result = comparePortNumbers(connectionPoint1, connectionPoint2);
        }

        return result;
    }

    private int compareConnectedTerminals(ConnectionPoint connectionPoint1, ConnectionPoint connectionPoint2) {
        // Returning 1 when only the first point is empty makes empty points sink below occupied
        // ones; two empty or two occupied points tie here.
        if (connectionPoint1.getConnectedTerminal() == null && connectionPoint2.getConnectedTerminal() != null) {
            return 1;
        } else if (connectionPoint1.getConnectedTerminal() != null && connectionPoint2.getConnectedTerminal() == null) {
            return -1;
        }

        return 0;
    }

    private int comparePortNumbers(ConnectionPoint connectionPoint1, ConnectionPoint connectionPoint2) {
        // Ports 3 and 7 give -1, so port 3 sorts first; equal ports give 0.
        if (connectionPoint1.getPort() > connectionPoint2.getPort()) {
            return 1;
        } else if (connectionPoint1.getPort() < connectionPoint2.getPort()) {
            return -1;
        } else {
            return 0;
        }
    }
}
