package cn.evrorio.cv;

import com.testin.itestin.business.actions.utils.StepUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Process-wide static cache of results by key. A key mapped to null is a placeholder meaning some
 * caller is still matching. While disabled, which is the default, every method except size and the
 * enabled accessors does nothing, and reads report false or null.
 */
public class MatchCache {
	static Logger log = Logger.getLogger(MatchCache.class);
	private static boolean enabled = false;
	static Map<String, MatchResult> cache=Collections.synchronizedMap(new HashMap<String, MatchResult>());
	
	public static void add(String key){
		if(!enabled){
			return;
		}
		log.info("Add result placeholder for "+key);
		cache.put(key, null);
	}
	
	public static int size(){
		return cache.size();
	}
	
	public static void add(String key, MatchResult result){
		if(!enabled){
			return;
		}
		log.info("Add result for "+key+": "+ result);
		cache.put(key, result);
	}
	
	public static void remove(String key){
		if(!enabled){
			return;
		}
		
		log.info("remove key: "+key);
		if (cache.containsKey(key)){
			cache.remove(key);
		}
	}
	
	public static boolean containsKey(String key){
		if(!enabled){
			return false;
		}
				
		return cache.containsKey(key);
	}
	
	public static boolean hasValidResult(String key){
		if(!enabled){
			return false;
		}
		
		if(cache.containsKey(key) && cache.get(key) != null && cache.get(key).isMatchFound()){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Checks whether another caller is already matching for the same key.
	 * If not, a placeholder is added so that other callers wait for this one.
	 * 
	 * @param key key to match result
	 * @return true if the caller should wait for the result, false otherwise
	 */
	private synchronized static boolean needToWait(String key){
		if (!enabled){
			return false;
		}
		
		// This check-and-insert is synchronized as a whole, so for each key just one caller gets false
		// and does the matching.
		if(!cache.containsKey(key)){
			log.info(key+" not found in cache.");
			// Add an entry first, so other process won't start matching for this key.
			add(key);
			return false;
		}
		
		return true;
	}
	
	// wait until the result is returned, giving up after about 3 seconds.
	public static MatchResult waitForResult(String key){
		if (!enabled){
			return null;
		}
		
		// The first caller for a key gets null here and is expected to store its result with
		// add(key, result).
		if (!needToWait(key)){
			return null;
		}
		
		long t1 = System.currentTimeMillis();
		//Wait till result is returned.
		int count = 0;
		// Polls every 100 ms and breaks after 31 sleeps, about 3.1 seconds. The returned value is
		// null on timeout or if the key was removed, and it may be a result with matchFound false.
		while(cache.containsKey(key) && cache.get(key) == null){
			StepUtils.sleep(100);
			count++;
			if(count > 30){
				log.info("wait for result timeout: "+key);
				break;
			}
		}
		
		MatchResult result = cache.get(key);
		long t2 = System.currentTimeMillis();
		log.info("Result get from cache: "+result+" TotalWaitTime: "+(t2 -t1));
		return result;
	}
	
	public static void clearCache(){
		if(!enabled){
			return;
		}
		
		log.info("Clear match result cache.");
		cache.clear();
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		MatchCache.enabled = enabled;
	}
	
	public static void updateToCache(String jsonFormatResult){
		if(!MatchCache.isEnabled()){
			return;
		}
		
		MatchResult result = MatchResult.parseResultFromJSONString(jsonFormatResult);
		if(result == null){
			return;
		}
		String key = result.getMatchResultKey();
		// A cached result with a found match is never overwritten here. Anything else, including a
		// placeholder, is replaced.
		if(MatchCache.hasValidResult(key)){
			log.info("Local cache contains key "+key+" and has valid result, so ignore this update.");
		}else{ //if not available, update result as normal.
			log.info("Add to cache, key: "+key);
			MatchCache.add(key, result);
		}
	};
}
