package cn.galvilio.icdevicemanager.notify.worker.model.publish;

/** Base of the models a request to the worker manager carries. */
public class WorkerModel {
}
