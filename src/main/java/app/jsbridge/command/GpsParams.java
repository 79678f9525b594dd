/*
 * Immutable pair holding a GPSCommand and its Model, tagged with the Marker interface.
 */
package app.jsbridge.command;

import com.renvozo.finance.jsbridge.GPSCommand;

import app.marker.Marker;

public final class GpsParams implements Marker {

    public final GPSCommand         command;
    public final GPSCommand.Model model;

    public GpsParams(GPSCommand command, GPSCommand.Model model) {
        this.command = command;
        this.model   = model;
    }
}
