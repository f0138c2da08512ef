package itv.service;

// 盒子消费服务 (action "itv.service.consume") 的接口
interface IConsumeService {
    String getUserId();
}
