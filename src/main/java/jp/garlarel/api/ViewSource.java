/*
 * Four plain enum constants, fav, history, contact and preview, with no fields or behaviour.
 */
package jp.garlarel.api;

public enum ViewSource {
    fav, history, contact, preview
}
