/*
 * Serializable value object describing one fence, built through its Lombok builder, with equality
 * over every field including args. Its key joins type and id with an underscore, and the static
 * parser gets the id back from such a key.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.Locale;
import java.util.Map;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Builder
public class Fence implements java.io.Serializable {

  private static final String FENCE_KEY_SEPARATOR = "_";

  private static final long serialVersionUID = 1L;

  private String business;

  private String fenceType;

  private String triggeringEvent;

  private String id;

  private String taskId;

  private Map<String, Object> args;

  /**
   * Get id portion from the fence key.
   *
   * @param fenceKey a string composed of fenceType portion and idPortion, which are
   *        joined by an underscore.
   */
  public static String getFenceIdFrom(String fenceKey) {
    if (TextUtils.isEmpty(fenceKey)) {
      throw new DecisionflowException("fenceKey %s is empty.", fenceKey);
    }
    // The last underscore is used, so "geo_home_7" yields "7"; an id that itself contains an
    // underscore comes back as only its final segment.
    int separatorIndex = fenceKey.lastIndexOf(FENCE_KEY_SEPARATOR);
    if (separatorIndex == -1) {
      throw new DecisionflowException("fenceKey %s is malformed.", fenceKey);
    }
    return fenceKey.substring(separatorIndex + 1);
  }

  public String getFenceKey() {
    // A null fenceType or id is formatted as the text "null" rather than failing.
    return String.format(Locale.ENGLISH, "%s_%s", this.fenceType, this.id);
  }
}
