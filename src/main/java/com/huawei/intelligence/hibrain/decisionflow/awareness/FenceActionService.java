/*
 * Registers and unregisters fences for a decision-flow context, keeping the fences it registered
 * in a map that is stored as a context internal variable and keyed by fence key. Each operation
 * first checks that map, then calls the AwarenessHub component and blocks on its future up to a
 * timeout, and updates the map only after a true result. Any failure surfaces as
 * DecisionflowException. It also parses semicolon-separated name=expression strings into argument
 * maps, evaluating each expression against the context.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class FenceActionService extends ComponentAware {

  /**
   * Context internal variable holding the map from fence key to the Fence registered under it;
   * absent means none are registered.
   */
  public static final String REGISTERED_FENCES_KEY = "registeredFences";

  public static final long DEFAULT_TIMEOUT_MILLIS = 1000L;

  private static final String LOG_TAG = "FenceActionService";

  /**
   * A definition must split into exactly a name and an expression.
   */
  private static final int ARG_PAIR_SIZE = 2;

  private static void registerFenceAwaiting(Fence fence, long timeoutInMillis) {
    awaitFenceResult(timeoutInMillis, () -> {
      return getAwarenessHub().registerFence(fence);
    }, "register " + fence.getFenceKey());
  }

  private static void unregisterFenceAwaiting(@NonNull Fence fence, long timeoutInMillis) {
    awaitFenceResult(timeoutInMillis, () -> {
      return getAwarenessHub().unregisterFence(fence);
    }, "unregister " + fence.getFenceKey());
  }

  private static AwarenessHub getAwarenessHub() {
    return getComponent(AwarenessHub.class);
  }

  private static Optional<Fence> getRegisteredFence(Context context, String fenceKey) {
    Object variable = context.getInternalVariable(REGISTERED_FENCES_KEY);
    if (variable == null) {
      return Optional.empty();
    } else {
      // A present variable of any non-Map type fails the assertion instead of reading as "not
      // registered".
      Assert.assertTrue(variable instanceof Map, "getRegisteredFence: registeredFences should be Map.");
      Map registeredFenceMap = (Map) variable;
      return Optional.ofNullable((Fence) registeredFenceMap.get(fenceKey));
    }
  }

  /**
   * Returns normally only on a true result; a null future, a null or false value, interruption, a
   * failed future or a timeout each end in DecisionflowException.
   */
  private static void awaitFenceResult(
        long timeoutInMillis,
        @NonNull Supplier<CompletableFuture<Boolean>> invoker,
        String invokerName) {
    CompletableFuture<Boolean> invokerResultFuture = invoker.get();
    if (invokerResultFuture == null) {
      throw new DecisionflowException("%s: awareness result future is missing", invokerName);
    }
    boolean result;
    try {
      result =
          Optional.ofNullable(invokerResultFuture.get(timeoutInMillis, TimeUnit.MILLISECONDS))
              .orElseGet(
                  () -> {
                    // A null completion counts as false, so it fails at the result check below.
                    Logger.verbose(LOG_TAG, "future.get return null");
                    return false;
                  });
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      Logger.verbose(
          LOG_TAG,
          String.format(Locale.ENGLISH, "%s : get CompletableFuture value failed",
              invokerName));
      throw new DecisionflowException(e);
    }
    if (!result) {
      throw new DecisionflowException("%s : result is false", invokerName);
    }
  }

  private static Arg parseArg(String argDefinition, Context context) {
    // "a=1" gives two parts; "a=b=c" gives three and "a=" gives one, because split drops trailing
    // empty strings, so both fail the assertion.
    String[] argPair = argDefinition.split("=");
    Assert.assertTrueFormatted(argPair.length == ARG_PAIR_SIZE,
        "Illegal argument definition for fence : %s", argDefinition);
    String argKey = argPair[0];
    // The stored value is the evaluated expression, not its raw text.
    Object argValue = EvaluatorUtils.evaluate(argPair[1], context);
    return Arg.builder().name(argKey).value(argValue).build();
  }

  public static Map<String, Object> parseArgs(String args, Context context) {
    Assert.assertNotNull(args, "args is not null.");
    Assert.assertNotNull(context, "context is not null.");
    Map<String, Object> argsMap = new HashMap<>();
    // A null string fails the assertion above, while an empty one yields an empty map.
    if (TextUtils.isEmpty(args)) {
      Logger.info(LOG_TAG, "current paramList do not have param");
      return argsMap;
    }
    // "a=1;b=2" yields two entries; a repeated name keeps its last value, and an empty segment as
    // in "a=1;;b=2" fails the pair assertion.
    String[] argsDefinition = args.split(";");
    for (String argDefinition : argsDefinition) {
      Arg arg = parseArg(argDefinition, context);
      argsMap.put(arg.getName(), arg.getValue());
    }
    return argsMap;
  }

  public static void registerFence(@NonNull Context context, @NonNull Fence fence,
                                   long timeoutInMills) {
    // The duplicate check runs before the hub is called, and the fence is saved only after the
    // awaited registration succeeds, so a failed registration leaves no entry.
    Optional<Fence> oldFence = getRegisteredFence(context, fence.getFenceKey());
    oldFence.ifPresent(registeredFence -> {
      throw new DecisionflowException("Fence %s have registered.", registeredFence.getFenceKey());
    });
    registerFenceAwaiting(fence, timeoutInMills);
    saveRegisteredFence(context, fence);
  }

  private static void saveRegisteredFence(Context context, Fence fence) {
    final Object variable = context.getInternalVariable(REGISTERED_FENCES_KEY);
    final Map registeredFenceMap;
    if (variable == null) {
      // The map is created lazily on the first save and wrapped as synchronized before it is put
      // into the context.
      registeredFenceMap = Collections.synchronizedMap(new HashMap<>());
      context.putInternalVariable(REGISTERED_FENCES_KEY, registeredFenceMap);
    } else {
      Assert.assertTrue(variable instanceof Map, "saveRegisteredFenceIn: registeredFences should be Map.");
      registeredFenceMap = (Map) variable;
    }
    registeredFenceMap.put(fence.getFenceKey(), fence);
  }

  public static void unregisterFence(@NonNull Context context,
                                     @NonNull String fenceKey,
                                     long timeoutInMills) {
    Optional<Fence> fence = getRegisteredFence(context, fenceKey);
    if (!fence.isPresent()) {
      throw new DecisionflowException("fence %s is not registered.", fenceKey);
    }
    // If the hub call throws, the map entry stays, so the fence is still tracked as registered.
    unregisterFenceAwaiting(fence.get(), timeoutInMills);
    final Map registeredFenceMap =
        (Map) context.getInternalVariable(REGISTERED_FENCES_KEY);
    registeredFenceMap.remove(fenceKey);
    // Dropping the empty map returns the context to the absent state that getRegisteredFence
    // treats as no fences.
    if (registeredFenceMap.isEmpty()) {
      context.removeInternalVariable(REGISTERED_FENCES_KEY);
    }
  }

  /**
   * Name and evaluated value of one parsed argument, built by parseArg.
   */
  @Builder
  @Getter
  static class Arg {

    private String name;

    private Object value;
  }
}
