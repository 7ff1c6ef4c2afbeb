/*
 * Single callback that receives the whole list of InterestMarkResponse objects in one call.
 */
package com.selrino.selrino.intefaces;

import com.selrino.selrino.models.InterestMarkResponse;

import java.util.ArrayList;

public interface InterestMarkResponsesHandler {
    void completion(ArrayList<InterestMarkResponse> responses);
}
