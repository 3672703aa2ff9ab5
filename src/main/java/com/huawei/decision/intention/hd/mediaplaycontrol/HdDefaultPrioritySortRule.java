/*
 * Supplies two fixed two-level sub-domain orderings for candidates: music before audio books, and
 * video before news. Each sort method builds a fresh pattern list from the field constraints and a
 * new SortRule on every call, so no sorting state carries over between calls. The constraints
 * compare only sub-domain ids, and the context map is passed through but never read. Both sort
 * methods are package-private and are called by the speaker play-control rule.
 */
package com.huawei.decision.intention.hd.mediaplaycontrol;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HD  Default priority sorting rules.
 */
public class HdDefaultPrioritySortRule {
    /**
     * Matches the music sub-domain and is paired with audioBooksConstraint in
     * sortMusicAndAudioBooks.
     */
    private Constraint<Candidate> musicConstraint = (candidate, vars) -> isMusicDomain(candidate, vars);

    private Constraint<Candidate> audioBooksConstraint = (candidate, vars) -> isAudioBooksDomain(candidate, vars);

    /**
     * The video and news constraints feed sortVideoAndNews.
     */
    private Constraint<Candidate> videoConstraint = (candidate, vars) -> isVideoDomain(candidate, vars);

    private Constraint<Candidate> newsConstraint = (candidate, vars) -> isNewsDomain(candidate, vars);

    /**
     * is domain music
     *
     * @param candidate candidate
     * @param vars      vars
     * @return result
     */
    private static boolean isMusicDomain(Candidate candidate, Map vars) {
        if (candidate == null) {
            return false;
        }
        // Unlike the other three checks, equals is called on the candidate's own sub-domain id, so
        // that id must be non-null here.
        return candidate.getSubDomainId().equals(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId());
    }

    private static boolean isAudioBooksDomain(Candidate candidate, Map vars) {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isVideoDomain(Candidate candidate, Map vars) {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isNewsDomain(Candidate candidate, Map vars) {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.NEWS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * Ranks music-domain candidates before audio-book ones, because the order of the two patterns
     * in the list sets that rank.
     */
    List<Candidate> sortMusicAndAudioBooks(List<Candidate> candidates, Map<String, Object> vars) {
        List<Pattern<Candidate>> musicAndAudioBooksRules = new ArrayList<Pattern<Candidate>>(2) {
            {
                add(Pattern.ofConstraint(musicConstraint));
                add(Pattern.ofConstraint(audioBooksConstraint));
            }
        };
        return new SortRule<>(musicAndAudioBooksRules).sort(candidates, vars);
    }

    /**
     * Ranks video-domain candidates before news ones in the same way.
     */
    List<Candidate> sortVideoAndNews(List<Candidate> candidates, Map<String, Object> vars) {
        List<Pattern<Candidate>> videoAndNewsRules = new ArrayList<Pattern<Candidate>>(2) {
            {
                add(Pattern.ofConstraint(videoConstraint));
                add(Pattern.ofConstraint(newsConstraint));
            }
        };
        return new SortRule<>(videoAndNewsRules).sort(candidates, vars);
    }

}
