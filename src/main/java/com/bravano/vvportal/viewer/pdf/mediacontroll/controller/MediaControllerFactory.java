package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

/**
 * Holds the one LinkController of the process: the reader, its link views, the media service and
 * the full-screen video screen all reach the same controller through here.
 */
public class MediaControllerFactory {

    private static LinkController controller;

    public static synchronized LinkController getController() {
        if (controller == null) {
            controller = new LinkController();
        }
        return controller;
    }

    public static LinkController getInstance() {
        return getController();
    }

    public static LinkController getLinkController() {
        return getController();
    }
}
