// Stand-in for the Pollfish SDK (not served by the registry): details of a received survey.
package com.pollfish.classes;

public class SurveyInfo {
}
