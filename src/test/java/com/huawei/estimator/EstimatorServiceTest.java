package com.huawei.estimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.estimator.kernel.Estimator;
import com.huawei.estimator.kernel.EstimatorService;
import com.huawei.estimator.localresource.EstimatorLocalResource;
import com.huawei.intelligence.component.Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Optional;

/**
 * The estimator service as the decision flows reach it: registered at start, filled from the shipped
 * asset config.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimatorServiceTest {
    @Test
    public void shippedConfigCreatesAnEstimatorThatAnswersBeforeItIsTrained() {
        EstimatorLocalResource.loadAssetResources();
        EstimatorService service = Container.getInstance().get(EstimatorService.class);
        Optional<Estimator> estimator = service.getEstimator("intent_estimator");
        assertTrue(estimator.isPresent());
        assertEquals(1L, estimator.get().getVersion());
        assertFalse(estimator.get().isModelActive());
        // an untrained model gives every entity 0
        assertEquals(Arrays.asList(0.0, 0.0), service.predictProba("intent_estimator", Arrays.asList("a", "b")));
        assertEquals(Arrays.asList(0.0), service.predictProba("unknown", Arrays.asList("a")));
        assertFalse(service.estimate("unknown").isPresent());
    }
}
