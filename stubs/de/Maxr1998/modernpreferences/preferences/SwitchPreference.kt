// Stands in for ModernAndroidPreferences' de.Maxr1998.modernpreferences.preferences.SwitchPreference (the library is
// not served): a TwoStatePreference shown with a switch.
package de.Maxr1998.modernpreferences.preferences

class SwitchPreference(key: String) : TwoStatePreference(key)
