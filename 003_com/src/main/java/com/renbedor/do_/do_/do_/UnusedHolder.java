/*
 * Declares an empty package-private class with no members.
 */
package com.renbedor.do_.do_.do_;

class UnusedHolder {
}
