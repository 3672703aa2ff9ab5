package com.huawei.recommendsystem.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Package existing dimensions to facilitate the use of other modules
 */
@Getter
@Setter
@Builder
public class CardInfo {
    /**
     * Service ID
     */
    @SerializedName("serviceId")
    private String serviceId;

    /**
     * App / Atom service package name
     */
    @SerializedName("bundleName")
    private String bundleName;

    /**
     * Module name
     */
    @SerializedName("moduleName")
    private String moduleName;

    /**
     * Ability name
     */
    @SerializedName("abilityName")
    private String abilityName;

    /**
     * Card name
     */
    @SerializedName("formName")
    private String formName;

    /**
     * Card spec (dimensions)
     */
    @SerializedName("formDimension")
    private String formDimension;

    /**
     * Source list
     */
    @SerializedName("sources")
    private List<String> sources;
}
