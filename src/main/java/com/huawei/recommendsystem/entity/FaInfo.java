package com.huawei.recommendsystem.entity;

import com.google.gson.annotations.SerializedName;
import com.huawei.recommendsystem.utils.EncryptionUtils;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Application card information
 */
@Getter
@Setter
@Builder
@EqualsAndHashCode
public class FaInfo {

    /**
     * Used to construct card invocation
     */
    @SerializedName("serviceId")
    @Builder.Default
    private String serviceId = "";

    /**
     * App / Atom service package name
     */
    @SerializedName("bundleName")
    @Builder.Default
    private String bundleName = "";

    /**
     * Module name
     */
    @SerializedName("moduleName")
    @Builder.Default
    private String moduleName = "";

    /**
     * Ability name
     */
    @SerializedName("abilityName")
    @Builder.Default
    private String abilityName = "";

    /**
     * Card name
     */
    @SerializedName("formName")
    @Builder.Default
    private String formName = "";

    /**
     * Card spec (dimensions)
     */
    @SerializedName("formDimension")
    @Builder.Default
    private String formDimension = "";

    @SerializedName("faType")
    @Builder.Default
    private String faType = "";

    /**
     * 计算serviceId
     */
    public void computeServiceId() {
        // The fields are joined with no separator, so different splits of the same characters give
        // the same hash. For example, bundle "ab" with module "c" and bundle "a" with module "bc"
        // both hash "abc". A null field becomes the text "null".
        String source = this.bundleName + this.moduleName + this.abilityName + this.formName + this.formDimension;
        this.serviceId = EncryptionUtils.generateHashId(source);
    }

    /**
     * Obtains the application card object.
     *
     * @return CardInfo
     */
    public CardInfo toCardInfo() {
        // According to the information in the object, compute the fa serviceId.
        this.computeServiceId();

        // The service ID is recomputed right before this copy, so a value set earlier through the
        // setter is overwritten. The sources list is left unset.
        return CardInfo.builder()
                .serviceId(this.serviceId)
                .bundleName(this.bundleName)
                .moduleName(this.moduleName)
                .abilityName(this.abilityName)
                .formName(this.formName)
                .formDimension(this.formDimension)
                .build();
    }
}
