package com.evdenia.dtos.responsedto;

/**
 * The backend's wrapped answer, {"status":200,"message":"OK","response":{"data": ...}}; the
 * app reads only the payload.
 */
public class GenericApiResponse<T> {

    private Data<T> response;

    public Data<T> getResponse() { return response; }

    /**
     * Holder of the payload: a list, an App or a StoryContentDto.
     */
    public static class Data<T> {

        private T data;

        public T getData() { return data; }
    }
}
