package app.util;

/**
 * Declares no methods, so any class can implement it as a marker.
 */
public interface Service {

    /*

    base interface to be implemented by all services

    */

}
