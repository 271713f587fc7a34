package com.cydanex.utils.programparameters;

import com.cydanex.utils.StringUtils;

/**
 * String program parameter to select one of a set of strings.
 * 
 */
public class ChoiceParameter extends Parameter {

    /**
     * Order matters: the index stored in choice refers to positions in this array, so reordering
     * choices changes what getChoice returns.
     */
    private final String[] choices;
    private int choice;

    /**
     * Creates String program parameter.
     * The parameter can have one of the given choices as value.
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param required boolean: true if parameter is required
     * @param choices String[]: accepted values (set of strings)
     */   
    public ChoiceParameter(String key, String help, boolean required, String ... choices) {
        super(key,help + " (choices: " + StringUtils.merge(choices,",") + ")",required);
        this.choices  = choices;
        // -1 marks "no value" for a required parameter; valueAsString then gives "not set".
        this.choice = -1;
    }
    
    /**
     * Creates String program parameter with the first choice as default.
     * The parameter can have one of the given choices as value.
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param choices String[]: accepted values (set of strings)
     */    
    public ChoiceParameter(String key, String help, String ... choices) {
        // choices[0] is read here, so this constructor needs at least one choice.
        super(key,help + " (choices: " + StringUtils.merge(choices,",") + ", default: " + choices[0] + ")",false);
        this.choices  = choices;
        this.choice = 0;
    }
    
    public int getChoice(){
        return choice;
    }
    
    @Override
    public boolean isSet(){
        return choice>=0;
    }

    @Override
    public String parse(String st) {

	// Matching ignores case, so "YES" selects a choice "yes"; with duplicate choices the first
	// index wins. A null string never matches.
	for (int i=0;i<choices.length;i++)
	    if (choices[i].equalsIgnoreCase(st)){
                this.choice=i;
                return null;                
            }
	return "Illegal value '"+ st+"'";
    }

    @Override
    public String valueAsString() {
        return choice >= 0 ? choices[choice] : "not set";
    }    

}
