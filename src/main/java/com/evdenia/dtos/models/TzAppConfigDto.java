package com.evdenia.dtos.models;

/**
 * The apps config file: basepath is the domain label of the backend ("https://" + basepath + ".com").
 */
public class TzAppConfigDto {

    private String basepath;

    public String getBasepath() { return basepath; }
}
