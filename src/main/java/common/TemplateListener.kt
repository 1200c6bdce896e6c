/*
 * Hears whether prepare copied every asset or stopped on one.
 */
package common

interface TemplateListener {
    fun onTemplateReady()

    fun onTemplateFailed(error: String)
}
