// Stand-in for the Heytap (OPPO) push SDK's CompatibleDataMessageCallbackService: the same delivery for the older action.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
