// Stand-in for the Circle-Progress-View library, which no registry here serves.
package at.grabner.circleprogress

enum class TextMode {
    TEXT
}
