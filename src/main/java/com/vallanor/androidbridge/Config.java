/*
 * Holds four public string settings that the bridge passes to Main.initialize and
 * Main.updateConfig.
 */
package com.vallanor.androidbridge;

public class Config {
    public String gogSupportUrl;
    public String jsEvaluationScript;
    public String jsInjectionScript;
    public String scheme;
}
