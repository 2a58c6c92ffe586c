/*
 * Empty event class with no fields, so only its type carries information.
 */
package com.elrotro.appstore.bus;

public class DeleteAppEvent {
}
