/*
 * Mutable, public-field settings for liveness detection: how actions are chosen (a candidate pool
 * or a fixed custom list), pass and fail thresholds, timeout, paths and flags. The constructor
 * applies preset 0 and then fills in the paths from LivenessConstants. Callers may overwrite any
 * field afterwards. Nothing here calls validate() automatically, so callers run it to check
 * consistency. toString() writes only part of the fields, as nested JSON with action_generator,
 * session_validator and facial_action_verifier sections plus two top-level keys.
 */
package com.cytalin.face.livenessdetectorsdk.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cytalin.libcommon.util.LogUtil;
import com.cytalin.liblivenesscommon.util.LivenessConstants;

/** 用于对{@code LivenessDetector} 进行配置 */
public class LivenessDetectorConfig {
  /** 候选动作列表 */
  public List<Integer> candidateActions = new ArrayList<Integer>();

  /** 需要完成的总动作数目 */
  public int totalActions;

  /** 最少需要通过的动作数，不能超过总动作数 */
  public int minPass;

  /** 最大允许失败的动作数目，需要小于总动作数 */
  public int maxFail;

  /** 超时时间，单位ms, 必须大于100ms */
  public int timeoutMs;

  /**
   * This flag and the next three are not written into the JSON from toString.
   */
  public boolean recordVideo = false;

  public boolean saveImages = false;

  public boolean debugMode = false;

  public boolean useFrontCamera = false;

  public boolean showPreview = false;

  /**
   * Written as the top-level "new_package" key.
   */
  public boolean newPackage = true;

  /**
   * Written as "dark_level" in the facial_action_verifier section.
   */
  public int darkLevel = 0;

  /** 活体检测模型存在的文件路径 */
  public String modelPath;

  /** sdcard路径 */
  public String sdcardPath;

  /** 是否用自定义的动作序列 */
  public boolean useCustomActions = false;

  /** 自定义的动作序列 */
  public List<Integer> actionList = new ArrayList<Integer>();

  /**
   * Neither checked by validate nor written by toString.
   */
  public int actionRepeatLimit = 1;

  /** sessionTag */
  public String sessionTag;

  /** 获取sessionTag */
  public String getSessionTag() {
    return sessionTag;
  }

  /**
   * The preset runs first and sets only the action fields, so the paths assigned after it are not
   * affected by the preset number.
   */
  public LivenessDetectorConfig() {
    this.applyPreset(0);
    this.modelPath = LivenessConstants.MODEL_PATH;
    this.sdcardPath = LivenessConstants.SDCARD_PATH;
  }

  /** 校验配置是否合法，不合法抛出异常 */
  public void validate() throws Exception {
    // Only the list for the current mode is checked; the other list may be empty. The size must
    // reach totalActions: three candidates with totalActions 3 pass, and with totalActions 4 they
    // throw.
    if (useCustomActions) {
      if (actionList == null || actionList.isEmpty()) {
        throw new IllegalArgumentException("动作列表不能为空或null");
      }
      if (actionList.size() < totalActions) {
        throw new IllegalArgumentException("动作列表中的动作数少于需要完成的动作数");
      }
    } else {
      if (candidateActions == null || candidateActions.isEmpty()) {
        throw new IllegalArgumentException("候选动作列表不能为空或null");
      }
      if (candidateActions.size() < totalActions) {
        throw new IllegalArgumentException("候选动作列表中的动作少于需要完成的动作数。无法生成合法的动作序列");
      }
    }

    // This runs after the list-size check, so totalActions 0 with a non-empty list gets this far
    // and is rejected here.
    if (totalActions <= 0 || maxFail < 0 || minPass < 0) {
      throw new IllegalArgumentException("需要完成的动作数、最少通过动作数、最多允许失败动作数不能<0");
    }
    if (minPass > totalActions) {
      throw new IllegalArgumentException("最少通过动作数不能大于需要完成的动作数");
    }
    // maxFail must be strictly below totalActions: with totalActions 3, maxFail 2 passes and
    // maxFail 3 throws.
    if (maxFail >= totalActions) {
      throw new IllegalArgumentException("最多允许失败的动作数不能大于需要完成的动作数，" + "否则用户永远不会失败");
    }
    // A value of exactly 100 is rejected. The Integer.MAX_VALUE timeout from preset 4 passes.
    if (timeoutMs <= 100) {
      throw new IllegalArgumentException("超时时间不能太小");
    }
  }

  /**
   * 将LivenessDetectorConfig 对象转换为Json字符串
   *
   * @return 包含各项配置参数的Json字符串
   */
  @Override
  public String toString() {
    JSONObject json = new JSONObject();
    JSONObject actionGeneratorJson = new JSONObject();
    JSONObject sessionValidatorJson = new JSONObject();
    JSONObject verifierJson = new JSONObject();

    JSONArray candidateActionsArray = new JSONArray();
    JSONArray customActionsArray = new JSONArray();

    // Only the list for the current mode is copied. In custom mode, candidate_action_list is still
    // written, as an empty array.
    if (this.useCustomActions) {
      for (int i = 0; i < this.actionList.size(); ++i) {
        customActionsArray.put(this.actionList.get(i));
      }
    } else {
      for (int i = 0; i < this.candidateActions.size(); ++i) {
        candidateActionsArray.put(this.candidateActions.get(i));
      }
    }

    // If a put throws JSONException, it is logged and the JSON built up to that point is still
    // returned.
    try {
      // action_generator
      actionGeneratorJson.put("total_actions", this.totalActions);
      actionGeneratorJson.put("candidate_action_list", candidateActionsArray);
      if (this.useCustomActions) {
        actionGeneratorJson.put("action_list", customActionsArray);
      }

      // session_validator
      sessionValidatorJson.put("min_pass", this.minPass);
      sessionValidatorJson.put("max_fail", this.maxFail);
      // max_actions carries the same value as total_actions.
      sessionValidatorJson.put("max_actions", this.totalActions);
      sessionValidatorJson.put("timeout_ms", this.timeoutMs);

      // facial_action_verifier
      verifierJson.put("model_path", this.modelPath);
      verifierJson.put("dark_level", this.darkLevel);

      json.put("action_generator", actionGeneratorJson);
      json.put("session_validator", sessionValidatorJson);
      json.put("facial_action_verifier", verifierJson);
      json.put("sdcard_path", this.sdcardPath);
      json.put("new_package", this.newPackage);
    } catch (JSONException e) {
      LogUtil.logException(LivenessDetectorConfig.class.getSimpleName(), "JSONException at LivenessDetector::init", e);
    }

    return json.toString();
  }

  /** 设置sessionTag */
  public void setSessionTag(String sessionTag) {
    this.sessionTag = sessionTag;
  }

  /**
   * 将预设的配置项设置到当前对象
   * @param preset 预设配置项，在此列出
   *               0: 3个候选动作，需完成3个动作，3个全部通过才算通过
   *               1: 5个候选动作，需完成3个动作，通过3个算通过，最多允许一次失败
   *               2: 5个候选动作，需完成2个动作，2个全部通过才算通过
   *               3: 5个候选动作，需完成1个动作
   *               4: 使用自定义动作序列，需完成1个动作，超时时间为Integer.MAX_VALUE
   *               6: 使用自定义动作序列，需完成1个动作
   *               其他: 与0相同
   */
  public void applyPreset(int preset) {
    // Presets set only some fields. Presets 4 and 6 turn useCustomActions on and the others turn it
    // off. Unlisted numbers such as 5 fall to the default.
    this.useCustomActions = false;
    switch (preset) {
      case 0: // easy
        this.totalActions = 3;
        // Arrays.asList returns a fixed-size list, so add or remove on candidateActions after a
        // preset throws UnsupportedOperationException; assign a new list instead.
        this.candidateActions = Arrays.asList(53, 1, 3);
        this.minPass = 3;
        this.maxFail = 0;
        this.timeoutMs = 10000;
        break;
      case 1: // hard
        this.totalActions = 3;
        this.candidateActions = Arrays.asList(53, 51, 52, 1, 3);
        this.minPass = 3; //must pass
        this.maxFail = 1;
        this.timeoutMs = 10000;
        break;
      case 2: // fast
        this.totalActions = 2;
        this.candidateActions = Arrays.asList(53, 51, 52, 1, 3);
        this.minPass = 2;
        this.maxFail = 0;
        this.timeoutMs = 10000;
        break;
      case 3: // easier
        this.totalActions = 1;
        this.candidateActions = Arrays.asList(53, 51, 52, 1, 3);
        this.minPass = 1;
        this.maxFail = 0;
        this.timeoutMs = 10000;
        break;
      // Presets 4 and 6 replace only actionList and leave candidateActions as it was before.
      case 4:
        this.useCustomActions = true;
        this.actionList = Arrays.asList(50);
        this.totalActions = 1;
        this.minPass = 1;
        this.maxFail = 0;
        // Integer.MAX_VALUE is 2147483647 ms, so the session effectively has no timeout.
        this.timeoutMs = Integer.MAX_VALUE;
        break;

      case 6: // once
        this.useCustomActions = true;
        this.actionList = Arrays.asList(3);
        this.totalActions = 1;
        this.minPass = 1;
        this.maxFail = 0;
        // 1000 * 10000 = 10,000,000 ms, about 2.8 hours.
        this.timeoutMs = 1000 * 10000;
        break;

      // Sets exactly the same values as case 0.
      default:
        this.totalActions = 3;
        this.candidateActions = Arrays.asList(53, 1, 3);
        this.minPass = 3;
        this.maxFail = 0;
        this.timeoutMs = 10000;
    }
  }
}
