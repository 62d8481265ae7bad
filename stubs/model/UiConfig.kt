// Stand-in for UpdateAppUtils (not served by any registry here): the update dialog's look.
package model

/** Kept for the callers' settings; the replacement's dialog is always the plain one built in code. */
class UiConfig {
    var uiType: String = "PLENTIFUL"
    var customLayoutId: Int? = null
}
