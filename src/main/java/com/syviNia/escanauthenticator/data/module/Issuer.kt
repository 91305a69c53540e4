/*
 * Holds one stored account: its secret key and display label.
 */
package com.syvinia.escanauthenticator.data.module

class Issuer{
    var key:String = ""
    var issuerName:String = ""
}
