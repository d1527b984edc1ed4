package com.evnotra.xji.ncamera.model.request.payload;

/**
 * 요청 Payload 에 대한 상위 타입
 *
 */
public interface RequestPayload {}
