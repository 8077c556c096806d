/*
 * Callbacks through which the beacon checkers report: status code, whether checking ends, message,
 * diagnostic log and the matched machine, which may be null.
 */
package com.branedex.ding.util;

import com.branedex.ding.Model.MachineModel;

public interface StatusListener {

    void reportStatus(String statusCode, boolean stop, String message, String log, MachineModel matchedMachine);

    void reportEvent(String statusCode, boolean stop, String message, String log, MachineModel matchedMachine);

    void reportUpdate(String statusCode, boolean stop, String message, String log, MachineModel matchedMachine);

}
