// Stand-in for Cordova 2.x's CordovaPlugin (org.apache.cordova.api): the plugin base type; the app names it but has no plugins.
package org.apache.cordova.api;

/**
 * Empty, unlike Cordova's.
 */
public class CordovaPlugin {
}
