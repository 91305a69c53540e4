/*
 * Name of the preference file and the key strings used to store settings.
 */
package com.syviNia.escanauthenticator.util

object AppConstant {

    const val APP_PREFERENCE = "eScanAuthenticator"
    const val FIRST_LAUNCH = "firstLaunch"
    const val INTRODUCTION = "Introduction"
    const val SECRETS_KEY = "secrete_key"
}
