/*
 * Fills the placeholders in a template string with values from a parameter map. It also reports
 * the placeholder names that had no value: the template is scanned once for names, then each name
 * is either substituted or recorded as missing.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class TemplateUtil {

	/**
	 * Collects group 2 of each match of the shared pattern; because the result is a Set, a name
	 * used several times in the template is listed once.
	 */
	private static Set<String> extractVariablesFromTemplate(String template){
		Set<String> variables = new HashSet<String>();
		Matcher pointerMatcher = BinaryDataManagerConstants.DOLLAR_VARIABLE_PATTERN.matcher(template);
		while(pointerMatcher.find()){
			variables.add(pointerMatcher.group(2));
		}
		return variables;
	}
	
	public static HashMap<String,Object> populateJSONTemplate(String strTemplate, HashMap<String,Object> parameters){
		
		if(!KNYCommonUtility.isValidString(strTemplate)){
			throw new NullPointerException("binary template cannot be null or empty");
		}
		
		List<String> missingVariables = new ArrayList<String>();
		
		Set<String> templateVariables = extractVariablesFromTemplate(strTemplate);
		
		for(String variable : templateVariables){
			if(parameters.containsKey(variable)){
				// A key mapped to null still counts as present and is written as "null"; replace
				// substitutes every occurrence, so "${a}-${a}" with a=1 becomes "1-1".
				strTemplate = strTemplate.replace("${"+variable+"}", String.valueOf(parameters.get(variable)));
			}else{
				missingVariables.add(variable);
			}
		}
		
		// Placeholders for missing names stay unchanged in processedTemplate.
		HashMap<String,Object> responseObject = new HashMap<String,Object>(2);
		responseObject.put("processedTemplate", strTemplate);
		responseObject.put("missingVariables", missingVariables);
		
		return responseObject;
	}
}
